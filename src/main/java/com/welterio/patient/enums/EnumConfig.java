/*
 * Keeps one shared, in-memory tree of enum values fetched from the server. init stores the
 * context, opens the preferences file and sends an asynchronous POST. The reply arrives in
 * CmdResult, which decodes the JSON list and rebuilds ueMap by linking each entry under its
 * parentKey. getDiseaseKinds then reads the children of key "101" from that map, so it returns
 * data only after a reply has been handled. init must run before any other call, because context,
 * sp and dbManager are set there.
 */
package com.welterio.patient.enums;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.welterio.cmd.ICmdResult;
import com.welterio.cmd.ISendCmd;
import com.welterio.cmd.IUriCmd;
import com.welterio.cmd.async.AsyncCmd;
import com.welterio.cmd.async.HTTPAsyncCmd;
import com.welterio.cmd.impl.ext.StringCmdResult;
import com.welterio.cmd.impl.ext.UriCmd;
import com.welterio.common.utils.JsonUtils;
import com.welterio.data.UserEnum;
import com.welterio.patient.db.DBManager;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnumConfig implements AsyncCmd.OnCmdReturn {
    public static final String LOCAL_ENUM = "localEnum";
    public static final String LOCAL_ENUM_VERSION = "localEnumVersion";
    private static final String ENUM_VERSION = "enumversion";
    public static final String DISEASE_KIND_KEY = "101";//疾病分类的key值
    public static final String DIABETES_KEY = "102";//糖尿病分类的key值
    private static final int GET_ENUM_LIST_FRAOM_SERVER_MARK = 1;
    /**
     * Created by getInstance on its first call and reused on every later call.
     */
    private static EnumConfig instance = null;
    /**
     * Version sent to the server with the request; updateLocalEnums raises it to the highest
     * enumversion it sees and saves it under LOCAL_ENUM_VERSION.
     */
    private int localVersion;
    private List<UserEnum> enumList = null;
    private Context context = null;
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;
    private DBManager dbManager = null;
    /**
     * Maps every key to its node, including placeholder nodes made for parents that have not been
     * received yet; it is rebuilt after each successful reply.
     */
    private Map<String, UserEnum> ueMap = null;//枚举值Map
    private EnumConfig() {
    }

    public static EnumConfig getInstance() {
        if (instance == null) {
            instance = new EnumConfig();
        }
        return instance;
    }


    /**
     * The context is kept so CmdResult can show toasts later.
     */
    public void init(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(LOCAL_ENUM, Context.MODE_PRIVATE);
        localVersion = sp.getInt(LOCAL_ENUM_VERSION, 0);
        localVersion = 0;
        dbManager = new DBManager(context);
        getEnumsFromServer();
    }

    /**
     * Posts type 31 and the current version as form parameters. This object is registered as the
     * listener, so the reply comes back through CmdResult.
     */
    private void getEnumsFromServer() {
        String URI = "http://203.0.113.1:28373/EDHTTPInterface2.0/UserService";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "31"));
        params.add(new BasicNameValuePair(ENUM_VERSION, String.valueOf(localVersion)));
        UriCmd cmd = new UriCmd();
        cmd.setURI(URI);
        cmd.setUriMode(IUriCmd.UriMode.umPost);
        cmd.setMark(GET_ENUM_LIST_FRAOM_SERVER_MARK);
        cmd.setData(params);
        cmd.setDataType(1);

        HTTPAsyncCmd asyncCmd = new HTTPAsyncCmd();
        asyncCmd.setOnCmdReturn(this);
        asyncCmd.Send(ISendCmd.SendType.stSerial, cmd);
    }

    public List<UserEnum> getEnumList() {
        return enumList;
    }

    @Override
    public void CmdResult(int mark, int serial, int extra, ICmdResult result) {
        if (result instanceof StringCmdResult) {
            StringCmdResult strResult = (StringCmdResult) result;
            String json = strResult.getString();
            if (json == null) {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                List<UserEnum> list = JsonUtils.decode(json, new TypeReference<List<UserEnum>>() {
                });
                if (list == null) {
                    Toast.makeText(context, "枚举值初始化失败", Toast.LENGTH_SHORT).show();
                } else {
                    enumList = list;
                    getEnumsFromLocal();
                }

            }
        }
    }

    /**
     * Flattens the tree, writes every node to the database, then saves the highest enumversion
     * found. Example: with localVersion 0 and nodes at versions 3, 7 and 5, the value 7 is stored.
     */
    private void updateLocalEnums(List<UserEnum> list) {
        List<UserEnum> ueList = unFormatEnums(list);
        dbManager.updateEnums(ueList);
        for (UserEnum ue : ueList) {
            if (ue.enumversion > localVersion) {
                localVersion = ue.enumversion;
            }
        }
        this.editor = sp.edit();
        this.editor.putInt(LOCAL_ENUM_VERSION, localVersion);
        this.editor.commit();
    }

    private List<UserEnum> unFormatEnums(List<UserEnum> list) {
        List<UserEnum> desList = new ArrayList<UserEnum>();
        addSubEnumToList(list, desList);
        return desList;
    }

    /**
     * Walks depth-first and adds each parent before its children. Example: a root A with children
     * B and C, where B has child D, yields A, B, D, C.
     */
    private void addSubEnumToList(List<UserEnum> subList, List<UserEnum> list) {
        if (subList != null) {
            for (UserEnum ue : subList) {
                list.add(ue);
                addSubEnumToList(ue.subList, list);
            }
        }
    }

    /**
     * A fresh map is made so that keys from an earlier reply do not remain.
     */
    private void getEnumsFromLocal() {
        ueMap = new HashMap<String, UserEnum>();
        FormatEnumsList(enumList);
    }


    /**
     * Entries are linked in the order they were received, and ueMap is the result that is kept.
     */
    private void FormatEnumsList(List<UserEnum> orgList) {
        if (orgList != null) {
            List<UserEnum> destList = new ArrayList<UserEnum>();
            for (UserEnum ue : orgList) {
                addNodeToTree(ue, destList);
            }
        }
    }


    /**
     * 在枚举值树中添加UserEnum节点
     *
     * @param ue 要添加的枚举值
     */
    private void addNodeToTree(UserEnum ue, List<UserEnum> destList) {
        // A node already stored under this key, such as a placeholder made when a child came
        // first, hands over its children. Without this, those children would be lost when the new
        // node replaces it in the map.
        if (ueMap.containsKey(ue.key)) {
            UserEnum ueTemp = ueMap.get(ue.key);
            ue.subList = ueTemp.subList;
        }
        ueMap.put(ue.key, ue);
        if (TextUtils.isEmpty(ue.parentKey)) {//本节点为根节点
            destList.add(ue);
        } else {//本节点有父节点UserEnum已存在或不存在
            UserEnum ueParent = ueMap.get(ue.parentKey);
            if (ueParent != null) {//父节点已存在,则往父节点下添加子节点
                if (ueParent.subList == null) {
                    ueParent.subList = new ArrayList<UserEnum>();
                }
            } else {//父节点不存在
                // Example: child "A1" with parentKey "A" arrives before "A", so a placeholder "A"
                // is made holding [A1]. When the real "A" arrives, the check at the top passes
                // [A1] to it.
                ueParent = new UserEnum();
                ueParent.key = ue.parentKey;
                ueParent.subList = new ArrayList<UserEnum>();
                ueMap.put(ueParent.key, ueParent);
            }
            ueParent.subList.add(ue);
        }
    }

    /**
     * 获取疾病分类的列表接口
     */
    public void getDiseaseKinds(GetEnumsListener getEnumsListener) {
        // Runs synchronously on the caller's thread. The listener gets null when no reply has been
        // handled yet or when key "101" is absent; otherwise it gets that node's live child list.
        List<UserEnum> enumList = null;
        if (ueMap != null && ueMap.get(DISEASE_KIND_KEY) != null) {
            enumList = ueMap.get(DISEASE_KIND_KEY).subList;
        }
        getEnumsListener.onGetDiseaseKindsCallback(enumList);
    }


    /**
     * 获取枚举值的回调接口
     */
    public interface GetEnumsListener {
        /**
         * 获取疾病分类的回调
         *
         * @param enumList 疾病分类的列表
         */
        void onGetDiseaseKindsCallback(List<UserEnum> enumList);
    }

}
