/* Stand-in for the backend, which can't be had here: a localhost HTTP server answering from in-memory data. */
package com.ralreza.stub

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.ralreza.prototype.data.proto.RouteProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress

class BackendStub(port: Int) {
    private inner class Group(val id: Int, val name: String, val interval: Int, var grabsLeft: Int?) {
        var nextDrop = now() + interval
        val packets = MutableList(12) { packet() }

        fun drop() = apply {
            while (now() >= nextDrop) {
                packets.add(packet())
                nextDrop += interval
            }
        }
    }

    private var lastId = 0
    private val groups = listOf(Group(1, "Lucky minute", 2, 3), Group(2, "Open hall", 60, null))
    private val items = listOf("Spring walk", "Old harbour").mapIndexed { i, title ->
        ReadingItem.newBuilder().setId(i + 1).setTitle(title).setBasicUrl("https://articles.invalid/${i + 1}/").build()
    }
    private val submitted = HashSet<Int>()

    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { exchange ->
            val answer = answer(exchange.requestURI.path.substring(1), exchange.requestBody.readBytes()).toByteArray()
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(path: String, body: ByteArray): Response = when (path) {
        "hongBao/getGroupList" -> ok(HongBaoGroupList.newBuilder().addAllGroups(groups.map {
            HongBaoGroup.newBuilder().setId(it.id).setName(it.name).setCountdown(it.drop().nextDrop.toInt()).build()
        }))
        "hongBao/qiangWenHao" -> group(QiangWenHaoRequest.parseFrom(body).groupId).grabsLeft
                ?.let { reply(0, "", QueryRightResponse.newBuilder().setLeftCount(it)) } ?: reply(1, "")
        "hongBao/getList" -> HongBaoListRequest.parseFrom(body).let { request ->
            val page = group(request.groupId).drop().packets.asReversed().drop(request.page * 10).take(10)
            ok(HongBaoList.newBuilder().addAllHongbaos(page.map { it.build() }))
        }
        "hongBao/getLeast" -> HongBaoListRequest.parseFrom(body).let { request ->
            val newest = group(request.groupId).drop().packets.last()
            if (newest.id > request.latestId) ok(newest) else reply(3, "No newer red packet yet")
        }
        "hongBao/qiang" -> HongBao.parseFrom(body).id.let { id ->
            val group = groups.first { group -> group.packets.any { it.id == id } }
            val packet = group.packets.first { it.id == id }
            val share = (packet.amount + 1) / 2
            when {
                share == 0 -> reply(4, "This red packet is empty")
                group.grabsLeft == 0 -> reply(5, "No grabs left")
                else -> {
                    packet.amount -= share
                    group.grabsLeft = group.grabsLeft?.minus(1)
                    ok(QiangHongBaoResponse.newBuilder().setAmount(share))
                }
            }
        }
        "reading/getItems" -> ok(ReadingItem.ReadingItemList.newBuilder().addAllItems(items))
        "reading/getTask" -> ok(ReadingTask.newBuilder().setContent("<h1>${item(body).title}</h1><a href=\"more.html\">More</a>"))
        "reading/submit" -> item(body).id.let {
            if (submitted.add(it)) ok(SubmitTaskResponse.newBuilder().setReward(it * 10)) else reply(6, "Already submitted")
        }
        else -> reply(404, "Unknown path")
    }

    private fun packet() = HongBao.newBuilder().setId(++lastId).setAmount(3)

    private fun group(id: Int) = groups.first { it.id == id }

    private fun item(body: ByteArray) = ReadingItem.parseFrom(body).id.let { id -> items.first { it.id == id } }

    private fun ok(data: MessageLite.Builder) = reply(1, "", data)

    private fun reply(code: Int, msg: String, data: MessageLite.Builder? = null): Response =
            Response.newBuilder().setCode(code).setMsg(msg).apply { data?.let { setData(it.build().toByteString()) } }.build()

    private fun now() = System.currentTimeMillis() / 1000
}
