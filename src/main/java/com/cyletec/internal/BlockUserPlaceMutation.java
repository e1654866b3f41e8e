package com.cyletec.internal;

public class BlockUserPlaceMutation extends GraphqlArgs {

  /**
   * Builds a mutation argument wrapper for blocking a specific user place.
   *
   * @param uuid the ID of the place to be blocked
   * @param details the block details (reason and timestamp)
   */
  public BlockUserPlaceMutation(String uuid, BlockDetails details) {
    // The selection set after the arguments fixes which place fields the server returns.
    super("mutation{blockUserPlace(id: \"" + uuid + "\",userPlaceBlockDetails:" + toBlockDetailsJson(
        details) + "){id lat lon name address{street streetNumber locality adminAreaLevel1 adminAreaLevel2 country postalCode} timezone source placeDetectionDetails{radius} blockDetails{reason timestamp} poi{sourceName sourceId type categories} labels}}");
  }

  /**
   * Builds a GraphQL input-object literal with unquoted keys, not JSON. The timestamp is written
   * as a bare number.
   */
  private static String toBlockDetailsJson(BlockDetails details) {
    return "{reason:" + EnumJson.enumToString(details.getReason()) + ",timestamp:" + details
        .getTimestamp() + "}";
  }
}
