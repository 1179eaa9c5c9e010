package com.velralia.b2b.data

/**
 * PIN → places result:
 *   - [Unavailable]: the directory hasn't loaded / failed to load;
 *   - [Invalid]: the input is not a six-digit PIN without a leading zero;
 *   - [NotFound]: a well-formed PIN absent from the directory;
 *   - [Found]: the matching offices.
 */
sealed class PostalLookup {
    /**
     * [offices] arrives with Head/Sub offices ahead of Branch offices, then by name.
     */
    data class Found(val offices: List<PostOffice>) : PostalLookup() {
        /** The district every office of an unambiguous PIN agrees on. */
        val district: String
            get() = offices.map { it.district }.filter { it.isNotBlank() }.distinct().singleOrNull().orEmpty()
        /** The state every office of an unambiguous PIN agrees on ("" when
         *  the offices disagree). */
        val state: String
            get() = offices.map { it.state }.distinct().singleOrNull().orEmpty()
        /**
         * Empty when offices disagree; unlike district, blanks are not filtered, so one blank town
         * among named ones also gives "".
         */
        val town: String
            get() = offices.map { it.town }.distinct().singleOrNull().orEmpty()
    }
    object NotFound : PostalLookup()
    object Invalid : PostalLookup()
    object Unavailable : PostalLookup()
}
