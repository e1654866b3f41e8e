package com.cyletec.data.persistence.room.converter;

import com.cyletec.internal.EnumJson;
import com.cyletec.internal.LinkType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

class EnumConverter<T extends Enum<T>> {

	private final Class<T> enumType;

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected EnumConverter() {
		// The element type is always LinkType, whatever T is.
		enumType = (Class<T>)(Class)LinkType.class;
	}

	/**
	 * Write the possibly <code>null</code> link type set to string representation.
	 *
	 * @param types the LinkTypes to serialize, might be <code>null</code>
	 * @return the serialized types or <code>null</code>
	 */
	public String serialize(Set<T> types) {
		// Joined in set iteration order, e.g. {A, B} gives "A,B"; an empty set gives "".
		return null == types ? null :
			types.stream()
				.map( EnumJson::enumToString )
				.collect( Collectors.joining(",") );
	}

	/**
	 * Read the possibly <code>null</code> serialized link type set.
	 *
	 * @param value the serialized link types, might be <code>null</code>
	 * @return transient link type set or <code>null</code>
	 */
	public EnumSet<T> deserialize(String value) {
		// Blank entries are skipped, so "a,,b" gives two values and "" an empty set, while null
		// stays null.
		return null == value ? null :
			Arrays.stream( value.split(",") )
				.map( n -> null == n || n.isBlank() ? null : EnumJson.enumFromString(enumType, n) )
				.filter( Objects::nonNull )
				.collect( Collectors.toCollection( () -> EnumSet.noneOf(enumType) ));
	}

}
