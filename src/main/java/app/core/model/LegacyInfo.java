package app.core.model;

/** The device details of an older API, kept only as AppSession.setLegacyInfo's (unused) parameter. */
public class LegacyInfo {
}
