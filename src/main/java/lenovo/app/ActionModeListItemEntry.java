/*
 * Row state for the action mode adapter: a checked flag and an animable flag that the adapter
 * clears after animating.
 */
package lenovo.app;

public abstract class ActionModeListItemEntry {
	private boolean mChecked = false;
    private boolean mAnimable = false ;
	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}
	public boolean isChecked() {
		return mChecked;
	}
	public void setAnimable(boolean mAnimable) {
		this.mAnimable = mAnimable;
	}
	public boolean isAnimable() {
		return mAnimable;
	}
}
