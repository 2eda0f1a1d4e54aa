package androidx.coordinatorlayout;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int coordinatorLayoutStyle = 0x7f03013a;
    public static final int keylines = 0x7f03024c;
    public static final int layout_anchor = 0x7f030257;
    public static final int layout_anchorGravity = 0x7f030258;
    public static final int layout_behavior = 0x7f030259;
    public static final int layout_dodgeInsetEdges = 0x7f030286;
    public static final int layout_insetEdge = 0x7f03028f;
    public static final int layout_keyline = 0x7f030290;
    public static final int statusBarBackground = 0x7f0303ce;
  }


  public static final class id_2 {
    private id_2() {}

    public static final int bottom = 0x7f080075;
    public static final int end = 0x7f0800bc;
    public static final int left = 0x7f0800f5;
    public static final int none = 0x7f080148;
    public static final int right = 0x7f080169;
    public static final int start = 0x7f0801b9;
    public static final int top = 0x7f0801e7;
  }


  public static final class style {
    private style() {}

    public static final int Widget_Support_CoordinatorLayout = 0x7f110498;
  }


  public static final class styleable {
    private styleable() {}

    public static final int[] CoordinatorLayout = { 0x7f03024c, 0x7f0303ce };
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int[] CoordinatorLayout_Layout = { 0x010100b3, 0x7f030257, 0x7f030258, 0x7f030259, 0x7f030286, 0x7f03028f, 0x7f030290 };
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
  }
}
