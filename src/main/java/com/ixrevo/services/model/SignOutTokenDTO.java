package com.ixrevo.services.model;

/**
 * Named only by SecurityApi methods that the app never calls.
 */
public class SignOutTokenDTO {
}
