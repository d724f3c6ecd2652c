/*
 * Filled by Gson; a key missing from the answer leaves its value at 0.
 */
package data

/** The user's coins and their value in yuan ("/coin/info"). */
class CoinInfo {
    var coin: Int = 0
    var coin_rmb: Double = 0.0
}
