package com.google.android.gms.location.places;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int place_autocomplete_clear_button = 2131624069;
    public static final int place_autocomplete_search_hint = 2131624070;

    private string() {
    }
  }

  public static final class layout {
    public static final int place_autocomplete_fragment = 2131427407;
    public static final int place_autocomplete_item_powered_by_google = 2131427408;
    public static final int place_autocomplete_item_prediction = 2131427409;
    public static final int place_autocomplete_progress = 2131427410;

    private layout() {
    }
  }

  public static final class id {
    public static final int place_autocomplete_clear_button = 2131296457;
    public static final int place_autocomplete_powered_by_google = 2131296458;
    public static final int place_autocomplete_prediction_primary_text = 2131296459;
    public static final int place_autocomplete_prediction_secondary_text = 2131296460;
    public static final int place_autocomplete_progress = 2131296461;
    public static final int place_autocomplete_search_button = 2131296462;
    public static final int place_autocomplete_search_input = 2131296463;
    public static final int place_autocomplete_separator = 2131296464;

    private id() {
    }
  }

  public static final class drawable {
    public static final int places_ic_clear = 2131230862;
    public static final int places_ic_search = 2131230863;
    public static final int powered_by_google_dark = 2131230864;
    public static final int powered_by_google_light = 2131230865;

    private drawable() {
    }
  }

  public static final class dimen {
    public static final int place_autocomplete_button_padding = 2131165394;
    public static final int place_autocomplete_powered_by_google_height = 2131165395;
    public static final int place_autocomplete_powered_by_google_start = 2131165396;
    public static final int place_autocomplete_prediction_height = 2131165397;
    public static final int place_autocomplete_prediction_horizontal_margin = 2131165398;
    public static final int place_autocomplete_prediction_primary_text = 2131165399;
    public static final int place_autocomplete_prediction_secondary_text = 2131165400;
    public static final int place_autocomplete_progress_horizontal_margin = 2131165401;
    public static final int place_autocomplete_progress_size = 2131165402;
    public static final int place_autocomplete_separator_start = 2131165403;

    private dimen() {
    }
  }

  public static final class color {
    public static final int place_autocomplete_prediction_primary_text = 2131099783;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131099784;
    public static final int place_autocomplete_prediction_secondary_text = 2131099785;
    public static final int place_autocomplete_search_hint = 2131099786;
    public static final int place_autocomplete_search_text = 2131099787;
    public static final int place_autocomplete_separator = 2131099788;

    private color() {
    }
  }
}
