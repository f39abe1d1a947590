package com.ixterel.enterprises.common.util

import java.math.BigDecimal
import java.math.MathContext

/**
 * 简述: 计算公式求值
 *
 * Evaluates the formula strings the document screens build from a template and field values,
 * for example "12.5*(3+-2)/4". Supports + - * /, parentheses, decimals and unary signs.
 * The arithmetic is decimal, so the caller's BigDecimal scaling rounds the exact result.
 * A division by zero gives 0 (a divisor field that is still empty reads as 0).
 * A malformed formula throws IllegalArgumentException.
 */
object MathEvalUtil {

    private val CONTEXT = MathContext.DECIMAL64

    /**
     * 计算表达式，返回结果的十进制文本（可直接用于 BigDecimal(String)）
     */
    fun eval(expr: String): String {
        val parser = Parser(expr)
        val value = parser.parseExpression()
        parser.skipSpaces()
        if (parser.pos < expr.length) {
            throw IllegalArgumentException("Unexpected '${expr[parser.pos]}' at ${parser.pos} in: $expr")
        }
        return value.stripTrailingZeros().toPlainString()
    }

    private class Parser(val text: String) {
        var pos = 0

        fun skipSpaces() {
            while (pos < text.length && text[pos].isWhitespace()) pos++
        }

        private fun take(c: Char): Boolean {
            skipSpaces()
            if (pos < text.length && text[pos] == c) {
                pos++
                return true
            }
            return false
        }

        // expression = term { ("+" | "-") term }
        fun parseExpression(): BigDecimal {
            var value = parseTerm()
            while (true) {
                value = when {
                    take('+') -> value.add(parseTerm(), CONTEXT)
                    take('-') -> value.subtract(parseTerm(), CONTEXT)
                    else -> return value
                }
            }
        }

        // term = factor { ("*" | "/") factor }
        private fun parseTerm(): BigDecimal {
            var value = parseFactor()
            while (true) {
                value = when {
                    take('*') -> value.multiply(parseFactor(), CONTEXT)
                    take('/') -> {
                        val divisor = parseFactor()
                        if (divisor.signum() == 0) BigDecimal.ZERO else value.divide(divisor, CONTEXT)
                    }
                    else -> return value
                }
            }
        }

        // factor = ("+" | "-") factor | "(" expression ")" | number [exponent]
        private fun parseFactor(): BigDecimal {
            if (take('+')) return parseFactor()
            if (take('-')) return parseFactor().negate()
            if (take('(')) {
                val value = parseExpression()
                if (!take(')')) throw IllegalArgumentException("Missing ')' at $pos in: $text")
                return value
            }
            skipSpaces()
            val start = pos
            while (pos < text.length && (text[pos].isDigit() || text[pos] == '.')) pos++
            if (start == pos) {
                throw IllegalArgumentException("Number expected at $pos in: $text")
            }
            // exponent, as Double.toString writes it for field values ("1.0E-4", "1.0E7")
            if (pos < text.length && (text[pos] == 'E' || text[pos] == 'e')) {
                var end = pos + 1
                if (end < text.length && (text[end] == '+' || text[end] == '-')) end++
                if (end < text.length && text[end].isDigit()) {
                    while (end < text.length && text[end].isDigit()) end++
                    pos = end
                }
            }
            return try {
                BigDecimal(text.substring(start, pos))
            } catch (e: NumberFormatException) {
                throw IllegalArgumentException("Bad number '${text.substring(start, pos)}' in: $text")
            }
        }
    }
}
