/*
 * Three states: no retry, retry fetching survey data, or retry sending it.
 */
package co.lorbemex.android;

public enum SurveyRetryState {
  NONE,
  RE_TRY_GET_SURVEY_DATA,
  RE_TRY_SEND_SURVEY_DATA
}
