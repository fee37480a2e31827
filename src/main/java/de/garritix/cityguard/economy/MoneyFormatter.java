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

        // Digits past the cent round half up. "0,005" gives 1 cent and "0,004" gives 0.
        BigDecimal cents = euros.movePointRight(2)
                .setScale(0, RoundingMode.HALF_UP);

        // This rejects values too large for a long before longValueExact can throw its own
        // exception.
        if (cents.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
            throw new IllegalArgumentException("Betrag ist zu groß.");
        }

        return cents.longValueExact();
    }
}
