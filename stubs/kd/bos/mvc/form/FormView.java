// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.mvc.cache.PageCache;

/**
 * A page's view: its page cache, parent view and show parameter, the controls on it, and a record of what
 * the plug-in sent to it (notifications, confirms, forms shown, enabled states, client callbacks asked for).
 */
public class FormView implements IFormView {
	private static final Map<String, FormView> VIEWS = new HashMap<>();

	private final String pageId;
	private final FormView parentView;
	private final FormShowParameter formShowParameter;
	private final IPageCache pageCache;
	private final Map<String, Control> controls = new HashMap<>();
	public final List<String> errorNotifications = new ArrayList<>();
	public final List<String> tipNotifications = new ArrayList<>();
	public final List<String> confirmMessages = new ArrayList<>();
	public final List<String> confirmCallBackIds = new ArrayList<>();
	public final List<FormShowParameter> shownForms = new ArrayList<>();
	public final Map<String, Boolean> enabled = new LinkedHashMap<>();
	public final List<String> clientCallBacks = new ArrayList<>();

	public FormView(String pageId, FormView parentView, FormShowParameter formShowParameter) {
		this.pageId = pageId;
		this.parentView = parentView;
		this.formShowParameter = formShowParameter;
		this.pageCache = new PageCache(pageId);
		if (parentView != null) {
			formShowParameter.setParentPageId(parentView.getPageId());
		}
		VIEWS.put(pageId, this);
	}

	public void addControl(Control control) {
		controls.put(control.getKey(), control);
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public IFormView getParentView() {
		return parentView;
	}

	@Override
	public IFormView getView(String pageId) {
		return VIEWS.get(pageId);
	}

	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return VIEWS.get(pageId);
	}

	@Override
	public IPageCache getPageCache() {
		return pageCache;
	}

	@Override
	public <T> T getService(Class<T> serviceClass) {
		return serviceClass.isInstance(pageCache) ? serviceClass.cast(pageCache) : null;
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public void showErrorNotification(String message) {
		errorNotifications.add(message);
	}

	@Override
	public void showTipNotification(String message) {
		tipNotifications.add(message);
	}

	@Override
	public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
			ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
		confirmMessages.add(message);
		confirmCallBackIds.add(listener.getCallBackId());
	}

	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public void addClientCallBack(String name) {
		clientCallBacks.add(name);
	}

	@Override
	public void addClientCallBack(String name, int delay) {
		clientCallBacks.add(name);
	}

	/** What the plug-in changed on a view is recorded on it at once: nothing more to send. */
	@Override
	public void sendFormAction(IFormView view) {
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys) {
			enabled.put(key, enable);
		}
	}
}
