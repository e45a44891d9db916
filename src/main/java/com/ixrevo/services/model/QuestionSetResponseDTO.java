package com.ixrevo.services.model;

/**
 * Named only by QuestionsApi methods that the app never calls.
 */
public class QuestionSetResponseDTO {
}
