package com.bridarex.lib_audio;

public final class R {
  private R() {}

  public static final class color {
    public static final int colorAccent=0x7f060037;

    public static final int colorPrimary=0x7f060038;

    public static final int colorPrimaryDark=0x7f060039;

    private color() {}
  }

  public static final class drawable {
    public static final int ic_launcher_background=0x7f0800f5;

    private drawable() {}
  }

  public static final class string {
    public static final int app_name=0x7f120022;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme=0x7f13000a;

    private style() {}
  }
}
