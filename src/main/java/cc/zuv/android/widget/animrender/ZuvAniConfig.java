/*
 * Holds the animation module's string keys and resource ids. These cover build modes, animation
 * kinds, relation and interpolator names, and four platform animations.
 */
package cc.zuv.android.widget.animrender;

/**
 * 动画模块相关配置
 */
public interface ZuvAniConfig {

	/**
	 * The two build modes are named here, code and resc, as plain string keys.
	 */
	public static final String ANI_BUILD_CODE = "code";
	public static final String ANI_BUILD_RESC = "resc";

	/**
	 * Keys for the kinds of animation handled by the module, from tween and frame through
	 * fragment, activity, popup window and elements.
	 */
	public static final String ANI_TWEEN = "tween";
	public static final String ANI_FRAME = "frame";
	public static final String ANI_FRAGMENT = "fragment";
	public static final String ANI_ACTIVITY = "activity";
	public static final String ANI_POPUPWIN = "popupwin";
	public static final String ANI_ELEMENTS = "elements";
	
	/**
	 * These are the names of Animation's relation constants written as text, not their integer
	 * values. A consumer has to map them back itself.
	 */
	public static final String RELATION_SELF = "Animation.RELATIVE_TO_SELF";
	public static final String RELATION_ABSOLUTE = "Animation.ABSOLUTE";
	public static final String RELATION_PARENT = "Animation.RELATIVE_TO_PARENT";
	
	/**
	 * Platform animation resource ids, usable directly as the enter and exit arguments of the
	 * render classes.
	 */
	public static final int SYS_FADE_IN = android.R.anim.fade_in;
	public static final int SYS_FADE_OUT = android.R.anim.fade_out;
	public static final int SYS_SLIDE_IN_LEFT = android.R.anim.slide_in_left;
	public static final int SYS_SLIDE_OUT_RIGHT = android.R.anim.slide_out_right;
	/**
	 * Simple class names of the platform interpolators, stored as strings and not as instances.
	 */
	public static final String INTERPOLATOR_LI = "LinearInterpolator";
	public static final String INTERPOLATOR_AI = "AccelerateInterpolator";
	public static final String INTERPOLATOR_DI = "DecelerateInterpolator";
	public static final String INTERPOLATOR_ADI = "AccelerateDecelerateInterpolator";
	public static final String INTERPOLATOR_CI = "CycleInterpolator";
		
	
}
