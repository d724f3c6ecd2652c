package app.support

object ProbabilityChecker {

    /**
     * @param rate A Int number that value range from 0 to 100
     */
    fun isHit(rate: Int): Boolean {
        val random = Math.random()
        val percentage = random * 100

        // Math.random is in [0, 1), so rate 0 can hit only when it returns exactly 0, and rate 100
        // always hits.
        return percentage <= rate
    }

}
