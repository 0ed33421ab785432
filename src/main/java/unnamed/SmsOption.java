/*
 * Holds one SMS option: the number to send to, the message text, and the price and amount, which
 * are fixed at construction. The static arrays hold three shared groups of options.
 */
package unnamed;

public final class SmsOption {
    public static SmsOption[] primaryOptions;
    public static SmsOption[] secondaryOptions;
    public static SmsOption[] extraOptions;
    public String number;
    public String text;
    final int price;
    final int amount;

    public SmsOption(String number, String text, int price, int amount) {
        this.number = number;
        this.text = text;
        this.price = price;
        this.amount = amount;
    }
}
