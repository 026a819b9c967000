/*
 * Holds a survey's header, its questions and two boolean status flags.
 */
package com.aldazo.siteclues.mtrparts.model;

import java.util.List;

public final class Survey {
    public List<Question> questionOptions;
    public String surveyHeader;
    public boolean surveyStatus;
    public boolean userSubmissionStatus;

}
