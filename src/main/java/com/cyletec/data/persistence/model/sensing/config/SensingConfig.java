/*
 * An immutable Jackson-mapped value holding a remote config hash, version code, BeaconConfig and a
 * set of monitor names. Unknown JSON properties are ignored and only non-default values are
 * written out. Monitors may arrive under either "monitors" or "monitor" and go through the nested
 * deserializer, which accepts an array or an object wrapping one.
 */
package com.cyletec.data.persistence.model.sensing.config;

import com.cyletec.internal.BeaconConfig;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

/**
 * Remote sensing configuration with its hash, version code and monitors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class SensingConfig {

	/**
	 * Shared default with a null hash, version 0, BeaconConfig.DEFAULT and no monitors.
	 */
	public static final SensingConfig EMPTY = new SensingConfig();

	@JsonProperty("configHash")
	private final String configHash;

	@JsonProperty("configVersionCode")
	private final int configVersionCode;

	@JsonProperty("config")
	private final BeaconConfig config;

	@JsonProperty("monitors")
	@JsonAlias("monitor")
	@JsonDeserialize(using = MonitorsDeserializer.class)
	private final Set<String> monitors = new HashSet<>();



	/**
	 * Builds EMPTY and gives Jackson a no-arg constructor to start from before filling the
	 * annotated fields.
	 */
	private SensingConfig() {
		this(null, 0, BeaconConfig.DEFAULT, Collections.emptySet());
	}


	public SensingConfig(String configHash, int configVersionCode, BeaconConfig config, Set<String> monitors) {
		this.configHash = configHash;
		this.configVersionCode = configVersionCode;
		this.config = config;
		// Copies into this object's own set, so later changes to the caller's set don't show here;
		// a null set throws NullPointerException.
		this.monitors.addAll(monitors);
	}

	/**
	 * @return the remote config
	 */
	public final BeaconConfig getConfig() {
		return config;
	}

	/**
	 * @return the config hash, may be <code>null</code>
	 */
	public final String getConfigHash() {
		return configHash;
	}

	/**
	 * @return the config version code
	 */
	public final int getConfigVersionCode() {
		return configVersionCode;
	}

	/**
	 * @return the monitors to check
	 */
	public final Set<String> getMonitors() {
		// Callers get a read-only view and cannot alter the held set.
		return Collections.unmodifiableSet( monitors );
	}


	private static final class MonitorsDeserializer extends StdDeserializer<Set<String>> {

		protected MonitorsDeserializer() {
			// Declares Set<String> as the handled type.
			super( TypeFactory.defaultInstance().constructCollectionType(Set.class, String.class) );
		}

		// JsonToken is Nullable
		@Override
		public final Set<String> deserialize(JsonParser parser, DeserializationContext ctx) throws IOException {
			final var token = parser.currentToken();
			// Any token other than an array or an object, including null, falls through to an
			// empty set.
			if( JsonToken.VALUE_NULL != token ) {
				if( JsonToken.START_ARRAY == token ) {
					// Duplicate names collapse, so ["a","a","b"] yields {a, b}.
					return Arrays.stream( parser.readValueAs(String[].class) ).collect( Collectors.toSet() );
				} else if( JsonToken.START_OBJECT == token ) {
					// The whole object is read as a tree; {"monitors":["x"]} gives {x}, while
					// {"other":1} gives an empty set.
					final var node = parser.<JsonNode>readValueAsTree();
					if( node.has("monitors") )
						return Arrays.stream( parser.getCodec().treeToValue(node.get("monitors"), String[].class) ).collect( Collectors.toSet() );
				}
			}
			return Collections.emptySet();
		}

		@Override
		public Set<String> getNullValue(DeserializationContext ctx) {
			// An explicit JSON null also yields an empty set instead of null.
			return Collections.emptySet();
		}
	}
}
