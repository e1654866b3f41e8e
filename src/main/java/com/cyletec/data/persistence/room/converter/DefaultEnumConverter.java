/*
 * Binds the generic enum converter to LinkType sets.
 */
package com.cyletec.data.persistence.room.converter;

import com.cyletec.internal.LinkType;

public class DefaultEnumConverter extends EnumConverter<LinkType> {

}
