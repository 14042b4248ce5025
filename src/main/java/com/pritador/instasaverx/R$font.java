package com.pritador.instasaverx;

/**
 * All font IDs use type byte 0x08, with entries 0 through 6 running contiguously here.
 */
public final class R$font {
  public static final int font_res = 0x7f080000;

  public static final int montserrat_bold = 0x7f080001;

  public static final int montserrat_light = 0x7f080002;

  public static final int montserrat_medium = 0x7f080003;

  public static final int montserrat_regular = 0x7f080004;

  public static final int montserrat_semibold = 0x7f080005;

  public static final int sugar = 0x7f080006;
}
