package com.cyletec.internal;

public class DeleteUserPlaceMutation extends GraphqlArgs {

    public DeleteUserPlaceMutation(String id) {
        // The id is placed straight into the query text. A null id is concatenated as the text
        // null.
        super("mutation{deleteUserPlace(id: \"" + escape(id) + "\") }");
    }

    // keeps the id inside the quoted GraphQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
