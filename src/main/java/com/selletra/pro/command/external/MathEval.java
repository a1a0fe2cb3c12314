/*
 * Evaluates a formula by recursive descent, with one method per precedence level. parseExpression
 * calls parseTerm, which calls parseUnary, which calls parsePower, which calls parsePrimary;
 * parentheses recurse back into parseExpression. The methods share the formula text and the cursor
 * pos, and evaluate resets both. Every token is read through take or skipSpaces, which skip
 * whitespace first. Variables set with setVariable stay across evaluate calls until clear removes
 * them.
 */
package com.selletra.pro.command.external;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the formula of an external command, e.g. "(A*256+B)/4", by recursive descent.
 * Supports numbers, variables, parentheses, unary + and -, and the binary operators + - * / %
 * and ^ (power, right-associative, binding tighter than unary minus, so -2^2 is -4).
 * An unknown variable or a malformed formula throws an ArithmeticException.
 */
public class MathEval {
    private final Map<String, Double> variables = new HashMap<>();
    private String expression;
    private int pos;

    public void clear() {
        variables.clear();
    }

    public void setVariable(String name, double value) {
        variables.put(name, value);
    }

    /**
     * Worked example: with A=1 and B=2, "(A*256+B)/4" gives (256+2)/4 = 64.5. After the top level
     * returns, any leftover text is an error, such as the "3" in "2 3".
     */
    public double evaluate(String formula) {
        expression = formula;
        pos = 0;
        double result = parseExpression();
        skipSpaces();
        if (pos < expression.length()) {
            throw error("Unexpected '" + expression.charAt(pos) + "'");
        }
        return result;
    }

    // expression := term (('+' | '-') term)*
    private double parseExpression() {
        double value = parseTerm();
        while (true) {
            if (take('+')) {
                value += parseTerm();
            } else if (take('-')) {
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    // term := unary (('*' | '/' | '%') unary)*
    private double parseTerm() {
        double value = parseUnary();
        while (true) {
            if (take('*')) {
                value *= parseUnary();
            } else if (take('/')) {
                // Division is on doubles, so dividing a non-zero value by zero gives Infinity and
                // 0/0 gives NaN instead of throwing. % by zero gives NaN.
                value /= parseUnary();
            } else if (take('%')) {
                value %= parseUnary();
            } else {
                return value;
            }
        }
    }

    // unary := ('+' | '-') unary | power
    private double parseUnary() {
        if (take('-')) {
            return -parseUnary();
        }
        if (take('+')) {
            return parseUnary();
        }
        return parsePower();
    }

    // power := primary ('^' unary)?
    private double parsePower() {
        double base = parsePrimary();
        if (take('^')) {
            // The exponent is parsed with parseUnary, which allows a signed exponent and makes ^
            // right-associative: 2^3^2 is 2^9 = 512, and 2^-1 is 0.5.
            return Math.pow(base, parseUnary());
        }
        return base;
    }

    // primary := number | variable | '(' expression ')'
    private double parsePrimary() {
        skipSpaces();
        if (take('(')) {
            double value = parseExpression();
            if (!take(')')) {
                throw error("Missing ')'");
            }
            return value;
        }
        int start = pos;
        // A run of digits and dots is cut out whole, so "1.2.3" reaches parseDouble and is
        // rejected as a bad number.
        if (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
            while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
                pos++;
            }
            try {
                return Double.parseDouble(expression.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("Bad number '" + expression.substring(start, pos) + "'");
            }
        }
        // A name starts with a letter or underscore and continues with letters, digits or
        // underscores. It is looked up case-sensitively, so "a" and "A" are different variables.
        if (pos < expression.length() && (Character.isLetter(expression.charAt(pos)) || expression.charAt(pos) == '_')) {
            while (pos < expression.length() && (Character.isLetterOrDigit(expression.charAt(pos)) || expression.charAt(pos) == '_')) {
                pos++;
            }
            String name = expression.substring(start, pos);
            Double value = variables.get(name);
            if (value == null) {
                throw error("Unknown variable '" + name + "'");
            }
            return value;
        }
        // An empty formula, or one ending after an operator such as "2+", stops here with
        // "Unexpected end".
        throw error(pos < expression.length() ? "Unexpected '" + expression.charAt(pos) + "'" : "Unexpected end");
    }

    private boolean take(char c) {
        skipSpaces();
        if (pos < expression.length() && expression.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < expression.length() && Character.isWhitespace(expression.charAt(pos))) {
            pos++;
        }
    }

    private ArithmeticException error(String message) {
        // The position in the message is the cursor where parsing stopped, counted from 0 in the
        // formula text.
        return new ArithmeticException(message + " at " + pos + " in \"" + expression + "\"");
    }
}
