/*
 * Runs URI commands on a worker thread, posting each one over HTTP through HttpUtils and sending
 * the response text back to the handler with SendResult. A ctUri command yields one
 * StringCmdResult, and a ctUriList yields one StringListCmdResult that holds a StringCmdResult per
 * request, in list order. Any other type throws, which CmdRunnable.run reports as
 * B_TH_RUN_EXCEPTION.
 */
package com.welterio.cmd.async;

import android.os.Handler;

import com.welterio.cmd.ICmd;
import com.welterio.cmd.IStringCmdResult;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.impl.ext.HttpParamKeyForFileFile;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.StringListCmdResult;
import com.welterio.cmd.impl.ext.UriCmdList;
import com.welterio.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The resolve class for HTTP.
 *
 */
public class HTTPResolver extends CmdRunnable {
	
	static {
		// TAG is one static field shared by all CmdRunnable subclasses, so the last resolver class
		// loaded sets the tag for every one of them.
		TAG = "HTTPResolver";
	}
	
	public HTTPResolver(int cmdMark, ICmd cmd, Handler sender) {
		super(cmdMark, cmd, sender);
	}
	
	@Override
	public void OnRun(ICmd.CmdType type, ICmd cmd) {
		
		// It stays null when the data type matches neither case, so the result then carries a null
		// string.
		String postString = null;
		switch(type) {
		case ctUri:
			IUriCmd uriCmd = (IUriCmd) cmd;
			switch(uriCmd.getDataType()) {
			case IUriCmd.DT_LIST_NAMEVALUEPAIR:// http params.
				// If the data is not a List, the cast throws ClassCastException, which run reports
				// as a run exception.
				postString = HttpUtils.executePost(uriCmd.getURI(), (List) uriCmd.getData());
				break;
			case IUriCmd.DT_PARAM_KEYFORFILE_FILE:// http params with a file.
				HttpParamKeyForFileFile hpkfff = (HttpParamKeyForFileFile) uriCmd.getData();
				postString = HttpUtils.executePostWithFile(uriCmd.getURI(),
						hpkfff.params, hpkfff.keyForFile, hpkfff.file);
				break;
			}
			
			// The id is set to the command serial, the same value SendResult puts in arg1.
			StringCmdResult scr = new StringCmdResult();
			scr.setId(uriCmd.getSerial());
			scr.setString(postString);
			SendResult(cmd, scr);
			break;
		case ctUriList:
			List<IStringCmdResult> strings = new ArrayList<IStringCmdResult>();
			StringListCmdResult slcr = new StringListCmdResult();
			UriCmdList cmdList = (UriCmdList) cmd;
			List<IUriCmd> uriListCmd = cmdList.getCmdList();
			// isRun is checked before each request, so after setRun(false) the loop stops between
			// requests and the partial list is still sent.
			for(int i = 0; i < uriListCmd.size() && isRun; i ++) {// execute all.
				uriCmd = uriListCmd.get(i);
				// This reset keeps an entry with an unmatched data type from reusing the previous
				// entry's response.
				postString = null;
				switch(uriCmd.getDataType()) {
				case IUriCmd.DT_LIST_NAMEVALUEPAIR:// http params.
					postString = HttpUtils.executePost(uriCmd.getURI(), (List) uriCmd.getData());
					break;
				case IUriCmd.DT_PARAM_KEYFORFILE_FILE:// http params with a file.
					HttpParamKeyForFileFile hpkfff = (HttpParamKeyForFileFile) uriCmd.getData();
					postString = HttpUtils.executePostWithFile(uriCmd.getURI(),
							hpkfff.params, hpkfff.keyForFile, hpkfff.file);
					break;
				}
				
				scr = new StringCmdResult();
				scr.setId(uriCmd.getSerial());
				scr.setString(postString);
				strings.add(scr);
			}
			
			// If no request ran, because the list was empty or the loop was stopped first,
			// setStrings is never called.
			if(strings.size() > 0) slcr.setStrings(strings);
			
			SendResult(cmd, slcr);
			break;
		default:
			throw new IllegalArgumentException("cmd type is wrong.");
		}
	}
}
