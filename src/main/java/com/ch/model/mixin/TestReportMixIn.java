package com.ch.model.mixin;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Jackson mix-in for {@code TestReport} on export: fields without a value are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class TestReportMixIn {
}
