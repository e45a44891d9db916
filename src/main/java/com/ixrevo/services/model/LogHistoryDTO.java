package com.ixrevo.services.model;

/**
 * Named only by LogApi methods that the app never calls.
 */
public class LogHistoryDTO {
}
