// Stand-in for EDHTTPInterface2.0/MedicalService: a patient's progress items (symptoms, inspection photos, other
// notes) and prescriptions, one case per request type. UploadService adds the photos through upload().
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.welterio.data.ResultInfo;
import com.welterio.data.medical.PmrInspectInfo;
import com.welterio.data.medical.PmrOthercontent;
import com.welterio.data.medical.PmrPatientinspect;
import com.welterio.data.medical.PmrProgressItem;
import com.welterio.data.medical.PmrSymptom;
import com.welterio.data.medical.PmrSymptomJSON;
import com.welterio.data.medical.PrescribeBaseInfo;
import com.welterio.utils.DEFINE_VALUES;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalService {
	private static final List<PmrProgressItem> items = new ArrayList<>();		// every patient's, in creation order
	private static final Map<Long, Object> records = new HashMap<>();			// PmrSymptom, PmrOthercontent, PmrPatientinspect by id
	private static final Map<Long, Long> owners = new HashMap<>();				// record id -> patientId
	private static Map<String, List<PrescribeBaseInfo>> prescriptions;			// data.json "prescriptions", by userName
	private static long ids;

	/** Empties the records; prescriptions come from data.json, each with a page served at url + id. */
	static synchronized void reset(JsonNode data) throws IOException {
		items.clear();
		records.clear();
		owners.clear();
		ids = 0;
		prescriptions = State.M.convertValue(data.get("prescriptions"), new TypeReference<Map<String, List<PrescribeBaseInfo>>>() {});
		for (List<PrescribeBaseInfo> list : prescriptions.values()) {
			for (PrescribeBaseInfo p : list) {
				p.url = State.url("/files/prescribe");
				String page = "<html><head><meta charset=\"UTF-8\"><title>处方</title></head><body><h3>" + p.hospitalName + " " + p.department
						+ "</h3><p>医生：" + p.doctorRealName + "</p><p>诊断：" + p.diagnoseContext + "</p></body></html>";
				Files.write(new File(State.files, "prescribe" + p.id).toPath(), page.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	static synchronized String handle(StubServer.Req r) throws Exception {
		long patient = r.i("patientId", -1);
		switch (r.type()) {
		case "1": { // the latest symptom record, or one with symptomid -1
			PmrSymptom s = new PmrSymptom();
			s.symptomid = DEFINE_VALUES.UNKNOW_LONG_ID;
			for (PmrProgressItem it : items) {
				s = it.patient_id == patient && it.item_type == 1 ? (PmrSymptom) records.get(it.type_id) : s;
			}
			return State.json(s);
		}
		case "2": // one symptom record; null if not the patient's
			return State.json(own(r.i("symptomId", -1), patient, PmrSymptom.class));
		case "3": { // new symptom record from the non-empty symptom fields, in the order sent
			PmrSymptom s = new PmrSymptom();
			List<String> summary = new ArrayList<>();
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				Field f = fieldOf(e.getKey());
				if (f != null && f.getType() == String.class && !e.getValue().isEmpty()) {
					f.set(s, e.getValue());
					PmrSymptomJSON j = new PmrSymptomJSON();
					j.key = e.getKey();
					j.value = e.getValue();
					summary.add(State.json(j));
				}
			}
			if (summary.isEmpty()) {
				return result(-1, "没有症状");
			}
			s.id = s.symptomid = add(patient, s);
			item(patient, 1, s.id, summary);
			return result(1, String.valueOf(s.id));
		}
		case "6": // one inspection with its pictures
			return State.json(own(r.i("inspectId", -1), patient, PmrPatientinspect.class));
		case "7": { // delete one picture of an inspection
			PmrPatientinspect in = own(r.i("inspectId", -1), patient, PmrPatientinspect.class);
			long picture = r.i("pictureId", -1);
			return result(in != null && in.pmrInspectInfo.removeIf(p -> p.id == picture) ? 1 : -1, "");
		}
		case "13": { // new "other" note
			String text = r.p("medication_content");
			if (text == null || text.trim().isEmpty()) {
				return result(-1, "内容为空");
			}
			PmrOthercontent o = new PmrOthercontent();
			o.medication_content = text;
			o.id = add(patient, o);
			item(patient, 4, o.id, List.of(text));
			return result(1, String.valueOf(o.id));
		}
		case "15": { // a page of progress items, newest first: order 1 older than the anchor item, 0 newer; no anchor: the newest
			long date = Long.parseLong(r.params.getOrDefault("changeDate", "0")), anchor = r.i("progressItemId", 0);
			int count = r.i("count", 5);
			boolean older = !"0".equals(r.p("order"));
			List<PmrProgressItem> page = new ArrayList<>();
			for (PmrProgressItem it : items) {
				int c = Long.compare(it.change_date.getTime(), date);
				c = c != 0 ? c : Long.compare(it.id, anchor);
				if (it.patient_id == patient && (date == 0 || (older ? c < 0 : c > 0))) {
					page.add(it);
				}
			}
			page.sort(Comparator.comparing((PmrProgressItem it) -> it.change_date).thenComparingLong(it -> it.id).reversed());
			int n = Math.min(count, page.size());
			return State.json(older || date == 0 ? page.subList(0, n) : page.subList(page.size() - n, page.size()));
		}
		case "18": { // an inspection is complete: its progress item shows the first three pictures
			PmrPatientinspect in = own(r.i("inspectId", -1), patient, PmrPatientinspect.class);
			if (in == null || in.pmrInspectInfo.isEmpty() || finished(in.id)) {
				return result(-1, "无效的检查");
			}
			List<String> summary = new ArrayList<>();
			for (PmrInspectInfo p : in.pmrInspectInfo.subList(0, Math.min(3, in.pmrInspectInfo.size()))) {
				summary.add(p.inspect_thumbnail_path);
			}
			item(patient, 2, in.id, summary);
			return result(1, String.valueOf(in.id));
		}
		case "20": // one "other" note
			return State.json(own(r.i("otherId", -1), patient, PmrOthercontent.class));
		case "21": { // the patient's prescriptions
			for (State.User u : State.users.values()) {
				if (u.info.id == patient) {
					return State.json(prescriptions.getOrDefault(u.info.userName, List.of()));
				}
			}
			return State.json(List.of());
		}
		default:
			return null;
		}
	}

	/** UploadService type 2: adds the picture in part "data" to the inspection inspectId, or to a new one for -1. */
	static synchronized String upload(StubServer.Req r) throws Exception {
		long patient = r.i("patientId", -1), id = r.i("inspectId", -1);
		File f = r.files.get("data");
		PmrPatientinspect in = id == -1 ? new PmrPatientinspect() : own(id, patient, PmrPatientinspect.class);
		if (f == null || in == null || finished(in.id)) {
			return result(-1, "上传失败");
		}
		if (id == -1) {
			in.pmrInspectInfo = new ArrayList<>();
			in.id = add(patient, in);
		}
		PmrInspectInfo p = new PmrInspectInfo();
		p.id = ++ids;
		p.inspect_id = in.id;
		p.inspect_type = 1;
		p.inspect_path = p.inspect_thumbnail_path = State.url("/files/" + f.getName());
		p.creatTime = new Date();
		in.pmrInspectInfo.add(p);
		return result(1, in.id + "," + p.id);
	}

	private static Field fieldOf(String name) {
		try {
			return PmrSymptom.class.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static long add(long patient, Object record) {
		records.put(++ids, record);
		owners.put(ids, patient);
		return ids;
	}

	private static <T> T own(long id, long patient, Class<T> c) {
		Object o = records.get(id);
		return c.isInstance(o) && owners.get(id) == patient ? c.cast(o) : null;
	}

	private static boolean finished(long inspectId) {
		return items.stream().anyMatch(it -> it.item_type == 2 && it.type_id == inspectId);
	}

	private static void item(long patient, int type, long typeId, List<String> summary) {
		PmrProgressItem it = new PmrProgressItem();
		it.id = ++ids;
		it.patient_id = patient;
		it.item_type = type;
		it.type_id = typeId;
		it.summary_01 = summary.get(0);
		it.summary_02 = summary.size() > 1 ? summary.get(1) : null;
		it.summary_03 = summary.size() > 2 ? summary.get(2) : null;
		it.create_date = it.change_date = new Date();
		items.add(it);
	}

	private static String result(int status, String description) throws Exception {
		return LoginService.result(status, description);
	}
}
