package com.zalbera.cbt.model;

/**
 * PD is true/false, DX single choice.
 */
public enum QuestionType {
    PD, DX
}
