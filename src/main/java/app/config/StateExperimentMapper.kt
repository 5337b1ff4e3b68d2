/*
 * Turns a nullable list of State.b_2 items into a map, with each item's b() as key and c() as
 * value, after reshaping the item whose b() is "ff" according to the state number. Every branch
 * works on a copy of the list and ends in toMap; a null input gives an empty map.
 */
package app.config

import app.flags.FeatureFlagsConverter
import com.instabug.library.model.State
import org.json.JSONArray

class StateExperimentMapper{

    // 0 drops the "ff" item, 1 turns its array into an object, 2 moves its entries into "experiments"
    fun toExperimentMap(stateExps: List<State.b_2>?,state:Int):Map<String, Any?> {
        // toMutableList gives a separate list, so the remove and add calls below leave the
        // caller's list as it was.
        val list = stateExps?.toMutableList()

        when (state) {
            0 -> {
                return if(list != null){
                    // Items with a null b() get through the first filter and are dropped by the
                    // second, so the !! in toMap never meets null.
                    toMap(list.filter { it.b() != "ff" }.filter { it.b() != null })
                }else {
                    emptyMap()
                }
            }
            1 -> {
                if(list  != null){
                    // Only the first "ff" item is replaced, and its c() must be a JSONArray or the
                    // cast throws.
                    val ff = list.find { it.b() == "ff" }
                    ff?.let {
                        list.remove(it)
                        list.add(State.b_2("ff", FeatureFlagsConverter.toJsonObject(it.c() as JSONArray)))
                    }
                }
                return if(list != null){
                    toMap(list.filter { it.b() != null })
                } else{
                    emptyMap()
                }
            }
            2 -> {
                val ff = list?.firstOrNull { it.b() == "ff" }
                if(list != null && ff != null){
                    list.remove (ff)
                    // If an "experiments" item exists, the formatted flags are appended into its
                    // own array; otherwise a new "experiments" item is added at the end.
                    val experimentsIndex = list.firstOrNull { it.b() == "experiments" }
                    if (experimentsIndex != null){
                        val ffArr = ff.c() as JSONArray
                        for(i in 0 until ffArr.length()){
                            val obj = ffArr.getJSONObject(i)
                            val json = FeatureFlagFormatter.format(obj)
                            (experimentsIndex.c() as JSONArray).put(json)
                        }
                    } else {
                        val ffArr = ff.c() as JSONArray
                        val jsonArray = JSONArray()
                        for(i in 0 until ffArr.length()){
                            jsonArray.put(FeatureFlagFormatter.format(ffArr.getJSONObject(i)))
                        }
                        list.add(State.b_2("experiments",jsonArray))
                    }
                }
                return if(list != null){
                    toMap(list.filter { it.b() != null })
                } else {
                    emptyMap()
                }
            }
            else -> {
                return if(list != null){
                    toMap(list.filter { it.b() != null })
                } else {
                    emptyMap()
                }
            }
        }
    }

    private fun toMap(list :List<State.b_2>): Map<String, Any?> {
            // associate keeps the last value for a repeated key: with two "ff" items in state 1,
            // the converted one is moved to the end and wins.
            return list.associate {
                it.b()!! to it.c()
            }
    }
}
