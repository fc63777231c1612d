package com.talrizo.core.app;

/**
 * A screen's model under the name some screens give it: the same thing as {@link ModelNotifier}.
 */
public class ViewModel extends ModelNotifier {
}
