// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.form.control.Control;

public interface IFormView {
	String getPageId();

	IFormView getParentView();

	IFormView getView(String pageId);

	IFormView getViewNoPlugin(String pageId);

	IPageCache getPageCache();

	<T> T getService(Class<T> serviceClass);

	FormShowParameter getFormShowParameter();

	<T extends Control> T getControl(String key);

	void showErrorNotification(String message);

	void showTipNotification(String message);

	void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
			ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

	void showForm(FormShowParameter parameter);

	void addClientCallBack(String name);

	void addClientCallBack(String name, int delay);

	void sendFormAction(IFormView view);

	void setEnable(Boolean enable, String... keys);
}
