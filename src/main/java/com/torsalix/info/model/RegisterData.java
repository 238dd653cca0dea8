package com.torsalix.info.model;

/**
 * Reply of POST and PUT users/register: the same {"code", "token", "username"} as Token.
 */
public class RegisterData extends Token {
}
