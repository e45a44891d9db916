package com.ixrevo.services.model;

/**
 * Named only by MessagingApi methods that the app never calls.
 */
public class MessageDTO {
}
