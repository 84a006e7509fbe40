package lv.lanribex.mobile;

/**
 * Menu ids use type byte 0x0e, entries 0 to 6, and are passed to MenuInflater.inflate.
 */
public final class R$menu {
  public static final int account=0x7f0e0000;
  public static final int disclaimer=0x7f0e0001;
  public static final int files=0x7f0e0002;
  public static final int main=0x7f0e0003;
  public static final int my_cadastral_data=0x7f0e0004;
  public static final int orders=0x7f0e0005;
  public static final int search_main=0x7f0e0006;
}
