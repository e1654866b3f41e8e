package com.cyletec;

public final class R {

    private R() {}

    public static final class bool {
        public static int cyletec_foreground_service_enabled = 2130968578;
        private bool() {}
    }
    public static final class drawable {
        public static int cyletec_ic_driving = 2131165263;
        public static int cyletec_ic_notification_small = 2131165264;
        public static int cyletec_ic_public_transport = 2131165265;
        private drawable() {}
    }

    public static final class id {
        public static int cyletec_foreground_service_id = 2131230786;
        public static int content_icon = 2131230807;
        public static int content_placeholder = 2131230808;
        public static int content_text = 2131230809;
        public static int content_title = 2131230810;
        public static int content_view = 2131230811;
        public static int fragment_placeholder = 2131230828;
        public static int loading_indicator_layout = 2131230845;

        private id() {}
    }

    public static final class integer {
        public static int cyletec_active_journey_finish_after_arrival_millis = 2131296258;
        public static int cyletec_active_journey_start_before_departure_millis = 2131296259;
        public static int cyletec_intent_home_min_distance_meters = 2131296260;
        public static int cyletec_intent_monitor_min_distance_meters = 2131296261;
        public static int cyletec_intent_monitor_min_interval_millis = 2131296262;
        public static int cyletec_intent_search_max_age_millis = 2131296263;
        private integer() {}
    }

    public static final class layout {
        public static int cyletec_activity_view_nudge_detail = 2131427357;
        public static int cyletec_custom_notification = 2131427358;
        public static int cyletec_fragment_dialog_wrapper = 2131427359;
        public static int cyletec_fragment_nudge_detail = 2131427360;
        private layout() {}
    }

    public static final class string {
        public static int cyletec_action_button_text_journey_intent = 2131623965;
        public static int cyletec_action_button_text_waypoint = 2131623966;
        public static int cyletec_api_key = 2131623967;
        public static int cyletec_content_icon_description = 2131623968;
        public static int cyletec_contextual_campaigns_notification_channel_description = 2131623969;
        public static int cyletec_contextual_campaigns_notification_channel_id = 2131623970;
        public static int cyletec_contextual_campaigns_notification_channel_name = 2131623971;
        public static int cyletec_driving_icon_description = 2131623972;
        public static int cyletec_foreground_service_notification_channel_id = 2131623973;
        public static int cyletec_monitoring_strategy_default = 2131623974;
        public static int cyletec_notification_channel_description = 2131623975;
        public static int cyletec_notification_channel_name = 2131623976;
        public static int cyletec_notification_home_journey_text = 2131623977;
        public static int cyletec_notification_home_journey_title = 2131623978;
        public static int cyletec_notification_idle_text = 2131623979;
        public static int cyletec_notification_idle_title = 2131623980;
        public static int cyletec_notification_init_text = 2131623981;
        public static int cyletec_notification_init_title = 2131623982;
        public static int cyletec_notification_on_journey_from_text = 2131623983;
        public static int cyletec_notification_on_journey_from_title = 2131623984;
        public static int cyletec_notification_on_journey_from_unknown_text = 2131623985;
        public static int cyletec_notification_on_journey_from_unknown_title = 2131623986;
        public static int cyletec_notification_on_journey_text = 2131623987;
        public static int cyletec_notification_on_journey_title = 2131623988;
        public static int cyletec_notification_on_journey_to_text = 2131623989;
        public static int cyletec_notification_on_journey_to_title = 2131623990;
        public static int cyletec_notification_search_departures_text = 2131623991;
        public static int cyletec_notification_search_departures_title = 2131623992;
        public static int cyletec_notification_search_journey_text = 2131623993;
        public static int cyletec_notification_search_journey_title = 2131623994;
        public static int cyletec_notification_upcoming_journeys_from_text = 2131623995;
        public static int cyletec_notification_upcoming_journeys_from_title = 2131623996;
        public static int cyletec_notification_upcoming_journeys_to_text = 2131623997;
        public static int cyletec_notification_upcoming_journeys_to_title = 2131623998;
        public static int cyletec_public_transport_icon_description = 2131623999;

        private string() {}
    }

}
