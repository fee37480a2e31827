package de.garritix.cityguard.economy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MoneyFormatter {
    private static final DecimalFormat FORMATTER;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMANY);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');

        // Example: 123456 cents formats as "1.234,56 €". The euro sign and space are literal text
        // in the pattern.
        FORMATTER = new DecimalFormat("#,##0.00 €", symbols);
        FORMATTER.setRoundingMode(RoundingMode.HALF_UP);
    }

    private MoneyFormatter() {
    }

    public static String format(long cents) {
        // The shift is exact, e.g. 5 becomes 0.05, so formatting never rounds away whole cents.
        BigDecimal euros = BigDecimal.valueOf(cents).movePointLeft(2);
        return FORMATTER.format(euros);
    }

    /**
     * Currently gives the same output as format.
     */
    public static String formatCompact(long cents) {
        return format(cents);
    }

    public static long parseToCents(String input) {
        if (input == null || input.isBlank()) {
            throw new IllegalArgumentException("Betrag fehlt.");
        }

        // German notation: '.' groups thousands, ',' separates decimals
        String normalized = input.trim()
                .replace("€", "")
                .replace(" ", "")
                .replace("_", "")
                .replace(".", "")
                .replace(",", ".");

        BigDecimal euros;

        try {
            euros = new BigDecimal(normalized);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Ungültiger Betrag.");
        }

        if (euros.signum() < 0) {
            throw new IllegalArgumentException("Betrag darf nicht negativ sein.");
        }

        // Digits past the cent round half up. "0,005" gives 1 cent and "0,004" gives 0. The value is
        // capped just above the long range and anything under half a cent is 0 before rounding, so
        // a huge exponent such as "1e999999999" or "1e-999999999" never builds a huge number.
        BigDecimal cents = euros.scaleByPowerOfTen(2)
                .min(BigDecimal.valueOf(Long.MAX_VALUE).add(BigDecimal.ONE));
        cents = cents.compareTo(new BigDecimal("0.5")) < 0 ? BigDecimal.ZERO : cents.setScale(0, RoundingMode.HALF_UP);

        // This rejects values too large for a long, capped ones included, before longValueExact can
        // throw its own exception.
        if (cents.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
            throw new IllegalArgumentException("Betrag ist zu groß.");
        }

        return cents.longValueExact();
    }
}
