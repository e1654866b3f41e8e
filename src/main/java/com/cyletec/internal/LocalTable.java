/*
 * Enumerates local database tables, each pairing an entity type with its table name. Several
 * constants share one type, as the three journey-intent tables do.
 */
package com.cyletec.internal;

public enum LocalTable {
    BOOKMARKED_JOURNEY(EntityType.JOURNEY, "bookmarked_journey"),
    JOURNEY_INTENTS(EntityType.JOURNEY_INTENT, "journey_intents"),
    JOURNEY_INTENTS_WEEKDAYS(EntityType.JOURNEY_INTENT, "journey_weekday_preferences"),
    JOURNEY_INTENTS_WEEKENDS(EntityType.JOURNEY_INTENT, "journey_weekend_preferences"),
    USER_PLACES(EntityType.PLACE, "user_places"),
    USER_STATE(EntityType.USER_STATE_INFO, "user_state");

    private final String tableName;
    private final EntityType type;

    /**
     * Takes the type first and the name second, the reverse of the field order.
     */
    LocalTable(EntityType type, String tableName) {
        this.type = type;
        this.tableName = tableName;
    }

    public final String getTableName() {
        return tableName;
    }

    public final EntityType getType() {
        return type;
    }
}
