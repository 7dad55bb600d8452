// Stand-in for the host platform (kd.bos), which is not part of this project: opens the page on a request file, then reads event lines.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/** Usage: HostRunner <request.json>, then one event line a line on standard input (see {@link Host}); prints what the page got, the page's parts when they change. */
public class HostRunner {
	private static final int[] SEEN = new int[8];
	private static final Map<String, String> PAGE = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Host host = new Host(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		print(host, null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				try {
					print(host, host.handle(line));
				} catch (RuntimeException e) {
					System.out.println("exception: " + e);
				}
			}
		}
	}

	private static void print(Host host, Object result) {
		FormView v = host.view;
		FormView p = host.parentView;
		news("error", v.errorNotifications, 0);
		news("tip", v.tipNotifications, 1);
		news("parent error", p.errorNotifications, 2);
		news("confirm", v.confirmMessages, 3);
		news("confirm callback", v.confirmCallBackIds, 4);
		news("parent client callback", p.clientCallBacks, 5);
		for (FormShowParameter form : v.shownForms.subList(SEEN[6], v.shownForms.size())) {
			System.out.println("form shown: " + form.getFormId() + " " + JSON.toJSONString(form.getCustomParams())
					+ (form.getCloseCallBack() == null ? "" : ", close callback " + form.getCloseCallBack().getActionId()));
		}
		SEEN[6] = v.shownForms.size();
		System.out.println("enabled: view " + v.enabled + ", parent " + p.enabled);
		if (result != null) {
			System.out.println("save result: " + JSON.toJSONString(result));
		}
		if (host.page() == null) {
			return;
		}
		host.page().forEach((key, value) -> {
			String json = JSON.toJSONString(value);
			if (!json.equals(PAGE.put(key, json))) {
				System.out.println("page " + key + ": " + json);
			}
		});
	}

	private static void news(String what, List<String> list, int i) {
		list.subList(SEEN[i], list.size()).forEach(item -> System.out.println(what + ": " + item));
		SEEN[i] = list.size();
	}
}
