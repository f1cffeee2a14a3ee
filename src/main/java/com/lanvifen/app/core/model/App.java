package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An entry of the apps list (AppsRespConverter). No code reads its fields, so none are kept.
 * JSON fields: none read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class App {
}
