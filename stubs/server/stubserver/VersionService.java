// Stand-in for HTTPAPPVersion1.5/VersionService: tells the client whether its versionCode needs an update.
package stubserver;

import com.welterio.data.VersionCheck;
import com.welterio.data.VersionInfo;

public class VersionService {
	static String handle(StubServer.Req r) throws Exception {
		VersionCheck vc = new VersionCheck();
		vc.setStatus(r.i("versionCode", 0) >= State.versionCode ? VersionCheck.VC_STATUS_NO_UPDATE
				: State.force ? VersionCheck.VC_STATUS_MUST : VersionCheck.VC_STATUS_NEED);
		VersionInfo info = new VersionInfo();
		info.setVersionName(State.version.getVersionName());
		info.setDescription(State.version.getDescription());
		info.setAppPath(State.url(State.version.getAppPath()));
		vc.setInfo(info);
		return State.json(vc);
	}
}
