package com.ixrevo.services.model;

/**
 * Element type of a SessionExtDTO list; the app reads none of its members.
 */
public class SessionAuditDTO {
}
