/*
 * Names the four categories that decide which bucket an award is stored in.
 */
package com.telberio.glazedpay.bukkit.award;

public enum AwardType {
    ACCUMULATE,
    INSTANT,
    FIRSTPAY,
    OVERFLOW;
}
