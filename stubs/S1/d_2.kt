// Stand-in for kotlinx.coroutines' flow type (library internals): o(collector) collects it.
package S1

interface d_2<T> {
    suspend fun o(collector: e<T>)
}
