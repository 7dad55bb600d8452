// Stand-in for the host platform (kd.bos), which is not part of this project: just what the plug-in calls.
package kd.bos.form;

public class OpenStyle {
	private ShowType showType;

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
