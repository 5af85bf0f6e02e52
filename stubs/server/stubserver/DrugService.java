// Stand-in for EDHTTPInterface2.0/DrugService, one case per request type.
package stubserver;

import com.welterio.data.DrugPatientInfo;
import com.welterio.data.drug.DrugInfoApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrugService {
	/** Each patient's drugs by userName, in the order added. */
	public static final Map<String, List<DrugPatientInfo>> records = new HashMap<>();

	static synchronized String handle(StubServer.Req r) throws Exception {
		switch (r.type()) {
		case "12": { // add a drug of the patient: 1 done, -1 unknown patient
			if (!State.users.containsKey(r.p("patientName"))) {
				return LoginService.result(-1, "添加失败");
			}
			DrugPatientInfo d = new DrugPatientInfo();
			d.setDrugName(r.p("drugName"));
			d.setDose(r.p("dose"));
			d.setCycle(r.p("cycle"));
			d.setCreateDate(new Date());
			records.computeIfAbsent(r.p("patientName"), k -> new ArrayList<>()).add(d);
			return LoginService.result(1, "添加成功");
		}
		case "13": { // the drug catalogue, sorted by initial
			List<DrugInfoApp> list = new ArrayList<>(State.drugs);
			list.sort(Comparator.comparing(DrugInfoApp::getInitial));
			return State.json(list);
		}
		case "14": // the patient's drugs, oldest first
			return State.json(records.getOrDefault(r.p("patientName"), new ArrayList<>()));
		default:
			return null;
		}
	}
}
