// Stand-in for EDHTTPInterface2.0/UploadService, one case per request type.
package stubserver;

public class UploadService {
	static String handle(StubServer.Req r) throws Exception {
		switch (r.type()) {
		case "2": // an inspection picture, multipart part "data"
			return MedicalService.upload(r);
		default:
			return null;
		}
	}
}
