/*
 * Jackson deserializer that turns a JSON collection of rule objects into a map keyed by each
 * object's ruleName, handing each object to RulesDeserializationFactory to pick its concrete
 * ConfirmationRule type.
 */
package com.jalvirix.delhaize.common.network.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AgeConfirmationRulesDeserializer extends StdDeserializer<Map<String, ConfirmationRule>> {

    private RulesDeserializationFactory deserializationFactory = new RulesDeserializationFactory(new ObjectMapper());

    /**
     * No-argument constructor, which passes a null value class up to StdDeserializer.
     */
    public AgeConfirmationRulesDeserializer() {
        this(null);
    }

    private AgeConfirmationRulesDeserializer(Class<?> vc) {
        super(vc);
    }

    @Override
    public Map<String, ConfirmationRule> deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        JsonNode node = p.getCodec().readTree(p);
        Iterator<JsonNode> elements = node.elements();
        Map<String, ConfirmationRule> ageConfirmationRules = new HashMap<>();
        while (elements.hasNext()) {
            JsonNode item = elements.next();
            String ruleType = getRuleType(item);
            // Each element is written back to a JSON string and parsed again by the factory's own
            // ObjectMapper; with duplicate ruleName values the last one wins, and an unrecognised
            // ruleName is stored as null.
            ageConfirmationRules.put(ruleType, deserializationFactory.parseRule(item.toString(), ruleType));
        }
        return ageConfirmationRules;
    }

    private String getRuleType(JsonNode node) {
        return node.get("ruleName").asText();
    }
}
