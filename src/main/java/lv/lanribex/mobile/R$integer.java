package lv.lanribex.mobile;

/**
 * Integer resources use type byte 0x0a. Like every R constant, these values are inlined into
 * callers when they compile.
 */
public final class R$integer {
  public static final int abc_max_action_buttons=0x7f0a0000;
  public static final int default_circle_indicator_orientation=0x7f0a0001;
}
