package com.example.ivbaranov.ma;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int mli_initials = 2130903586;

    public static final int mli_initials_number = 2130903587;

    public static final int mli_letter = 2130903588;

    public static final int mli_letter_color = 2130903589;

    public static final int mli_letter_size = 2130903590;

    public static final int mli_letters_number = 2130903591;

    public static final int mli_round_rect_rx = 2130903592;

    public static final int mli_round_rect_ry = 2130903593;

    public static final int mli_shape_color = 2130903594;

    public static final int mli_shape_type = 2130903595;
  }

  public static final class id {
    private id() {
    }

    public static final int circle = 2131230786;

    public static final int rect = 2131230953;

    public static final int round_rect = 2131230965;

    public static final int triangle = 2131231062;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] MaterialLetterIcon = { 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595 };

    public static final int MaterialLetterIcon_mli_initials = 0;

    public static final int MaterialLetterIcon_mli_initials_number = 1;

    public static final int MaterialLetterIcon_mli_letter = 2;

    public static final int MaterialLetterIcon_mli_letter_color = 3;

    public static final int MaterialLetterIcon_mli_letter_size = 4;

    public static final int MaterialLetterIcon_mli_letters_number = 5;

    public static final int MaterialLetterIcon_mli_round_rect_rx = 6;

    public static final int MaterialLetterIcon_mli_round_rect_ry = 7;

    public static final int MaterialLetterIcon_mli_shape_color = 8;

    public static final int MaterialLetterIcon_mli_shape_type = 9;
  }
}
