/*
 * Element type of the locations list in ConfigDataResponseDTO. It declares no fields.
 */
package com.ixrevo.services.model;

public class PointDTO {
}
