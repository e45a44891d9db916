package com.ixrevo.services.model;

/**
 * Named only by ClinicApi methods that the app never calls.
 */
public class PostToUserListDTO {
}
