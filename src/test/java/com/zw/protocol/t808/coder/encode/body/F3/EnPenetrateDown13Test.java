/*
 * Checks how EnPenetrateDown13 lays out pass-through bodies. The data is given as JSON in the form
 * the web side sends. Each case parses unquoted-key JSON into a PenetrateDown13 and encodes it
 * under a protocol type, BASE_2013 unless stated. It then compares the hex of getBuf with the
 * expected bytes, which begin with the type byte, such as f0 for 240 or fc for 252.
 */
package com.zw.protocol.t808.coder.encode.body.F3;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.zw.common.domain.t808.f3.PenetrateDown13;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBufUtil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 透传数据(0x8900)按透传类型编码
 */
class EnPenetrateDown13Test {

    /**
     * The driver number "D1" as its two ASCII bytes 4431, zero-padded to 18 bytes.
     */
    private static final String NUMBER = "4431" + "00".repeat(16);

    /**
     * web端下发的data编码后的消息体
     */
    private static String encode(JttProtocolTypeEnum protocolType, String data) {
        // AllowUnQuotedFieldNames lets the cases write keys and single-quoted values without
        // escaping double quotes.
        return ByteBufUtil.hexDump(new EnPenetrateDown13(JSON.parseObject(data, PenetrateDown13.class, JSONReader.Feature.AllowUnQuotedFieldNames), protocolType).getBuf());
    }

    private static String encode(String data) {
        return encode(JttProtocolTypeEnum.BASE_2013, data);
    }

    @Test
    void sensorTypes() {
        // After type f0 and count 01 comes 14, which is 20, the byte length of the record that
        // follows. That record is the phone as 6 BCD bytes, the risk number as 7 bytes, the record
        // count as 1 byte and the start time as 6 bytes.
        assertEquals("f001e714" + "013800000401" + "12345678901234" + "02" + "261210080000", encode("{type:240,sum:1,sensorDatas:"
                + "[{simcardNumber:'13800000401',riskNumber:'12345678901234',recordNumber:2,recordStartTime:'261210080000'}]}"));
        // 风险编号不足14位时取手机号
        assertEquals("f001e714" + "013800000401" + "00013800000401" + "02" + "261210080000", encode("{type:240,sum:1,sensorDatas:"
                + "[{simcardNumber:'13800000401',riskNumber:'1',recordNumber:2,recordStartTime:'261210080000'}]}"));
        assertEquals("f101e50100", encode("{type:241}"));
        // Baud rate 9600 is written as the 2-byte value 2580.
        assertEquals("f501" + "41" + "08" + "0001" + "2580" + "0000" + "0000",
                encode("{type:245,sensorDatas:[{sensorId:65,peripheralAddress:1,baudRate:9600,evenOddCheck:0}]}"));
        // Height 100 and surplus 200 each take 4 bytes, as 00000064 and 000000c8.
        assertEquals("f601" + "41" + "01" + "00000064" + "000000c8",
                encode("{type:246,sensorDatas:[{sensorID:65,sensorSum:1,demarcates:[{height:100,surplus:200}]}]}"));
        // The content is Base64, so 'AQI=' becomes the 2 bytes 0102, after a length byte 02.
        assertEquals("f901" + "01" + "02" + "0102", encode("{type:249,sensorDatas:[{sensorId:1,content:'AQI='}]}"));
        assertEquals("fa01" + "41" + "02" + "0a" + "04",
                encode("{type:250,sum:1,sensorDatas:[{peripheralID:65,peripheralMsgLen:2,pollingTime:10,dataMsgLen:4}]}"));
        // 轮询个数按实际下发的外设数
        assertEquals("fa01" + "41" + "02" + "0a" + "04",
                encode("{type:250,sum:2,sensorDatas:[{peripheralID:65,peripheralMsgLen:2,pollingTime:10,dataMsgLen:4}]}"));
        // Type 16 has no layout of its own, so the data array is written as raw bytes with no type
        // or count prefix.
        assertEquals("010203", encode("{type:16,data:[1,2,3]}"));
    }

    @Test
    void upgradeTypesDependOnSafetyProtocol() {
        // Type 247 under ZHONG_WEI_2019 writes a count byte and then each list entry as one byte.
        assertEquals("f702" + "01" + "02", encode(JttProtocolTypeEnum.ZHONG_WEI_2019, "{type:247,sensorDatas:[1,2]}"));
        String upgrade = "{type:248,sensorDatas:[{id:65,len:9,control:3,allByte:1000,upCheckCode:5,xorCheckCode:7}]}";
        // Control 3 writes the total size 1000 as 000003e8, then the 4-byte and 1-byte check
        // values.
        assertEquals("f801" + "41" + "0009" + "03" + "000003e8" + "00000005" + "07", encode(upgrade));
        // Control 2 switches to the paged layout, with all pages, count and data length as 2 bytes
        // each, followed by the data bytes.
        assertEquals("f801" + "41" + "0009" + "02" + "0002" + "0001" + "0003" + "aabbcc",
                encode("{type:248,sensorDatas:[{id:65,len:9,control:2,allPage:2,sum:1,dataLen:3,data:[170,187,204]}]}"));
    }

    @Test
    void fingerprintAndDriverPhotoControls() {
        String driver = "number:'D1',name:'张三',workStatus:1,credentialExpireDate:'301231'";
        // The 2-byte length 001d is 29. That is the control and type bytes, the 18-byte number, a
        // name-length byte, the 4 GBK bytes of the two-character name, the status byte and 3 BCD
        // bytes of expiry.
        assertEquals("fc01" + "001d" + "01" + "00" + NUMBER + "04" + "d5c5c8fd" + "01" + "301231",
                encode("{type:252,sensorDatas:[{control:1,type:0," + driver + "}]}"));
        // With type 1 only the number follows, so the length is 1 + 1 + 18 = 20, written as 0014.
        assertEquals("fc01" + "0014" + "01" + "01" + NUMBER, encode("{type:252,sensorDatas:[{control:1,type:1,number:'D1'}]}"));
        // Control 2 writes no type byte, so the length is 1 + 18 + 2 = 21, written as 0015.
        assertEquals("fc01" + "0015" + "02" + NUMBER + "0005", encode("{type:252,sensorDatas:[{control:2,number:'D1',id:5}]}"));
        // Control 3 puts a driver count before each driver record, which keeps the length at 29.
        assertEquals("fc01" + "001d" + "03" + "01" + NUMBER + "04" + "d5c5c8fd" + "01" + "301231",
                encode("{type:252,sensorDatas:[{control:3,drivers:[{" + driver + "}]}]}"));
        assertEquals("fc01" + "0001" + "04", encode("{type:252,sensorDatas:[{control:4}]}"));
        // Type 253 uses a 4-byte length. 00000018 is 24, made up of the 2 control and type bytes,
        // the 18-byte number and the two 2-byte values split from '1,2'.
        assertEquals("fd01" + "00000018" + "01" + "01" + NUMBER + "0001" + "0002",
                encode("{type:253,sensorDatas:[{control:1,type:1,number:'D1',data:'1,2'}]}"));
        // The photo is Base64, so '/9j/' becomes ffd8ff and the length is 2 + 18 + 3 = 23.
        assertEquals("fd01" + "00000017" + "05" + "01" + NUMBER + "ffd8ff",
                encode("{type:253,sensorDatas:[{control:5,type:1,number:'D1',photo:'/9j/'}]}"));
    }
}
