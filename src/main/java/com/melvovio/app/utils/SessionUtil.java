package com.melvovio.app.utils;

/**
 * The ask-a-question label keys, roles and modes are AskQuestionStrings'; some callers read them
 * under this name.
 */
public class SessionUtil extends AskQuestionStrings {
}
