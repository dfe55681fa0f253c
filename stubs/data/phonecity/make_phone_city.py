#!/usr/bin/env python3
"""Writes a small phone_city.bin, the number-location data that
utils.phonecity.NumLocationManager.initDatabase reads. Stand-in for the maker's
full data file: a few cities, two mobile number sections, three countries and
three service numbers, in the same binary layout.

Layout (integers big-endian; a "string" is UTF-16LE text followed by the two
bytes 0x0D 0x0A):
  3 bytes format version (1 0 0), 3 bytes data version, string date
  int32 city count, then per city: int16 code, string Chinese name, string English name
  int32 section count, then per section: int32 head code, int16 total, int16 digits
    then, per section in order, one int16 city code for every number from
    head*10^(digits-len(head)) to the same plus 10^(digits-len(head)) - 1 (0 = unknown)
  int32 country count, then per country: int16 code, string Chinese, string English
  int32 other count, then per entry: string number, string Chinese, string English
    (the program takes the first entry as its hotline record)

usage: make_phone_city.py OUT [data version, e.g. 1.0.0]
       (the app's copy: src/main/assets/phone_city.bin, version 1.0.0)
"""
import struct, sys

CITIES = [(10, "北京", "Beijing"), (21, "上海", "Shanghai"), (20, "广东 广州", "Guangdong Guangzhou"),
          (755, "广东 深圳", "Guangdong Shenzhen"), (592, "福建 厦门", "Fujian Xiamen")]
# head code, digits, [(first, last, city code)]
SECTIONS = [(1380, 7, [(1380000, 1380499, 10), (1380500, 1380999, 21)]),
            (1390, 7, [(1390000, 1390499, 755), (1390500, 1390999, 592)])]
COUNTRIES = [(1, "美国", "USA"), (44, "英国", "United Kingdom"), (81, "日本", "Japan")]
OTHERS = [("10086", "中国移动客服", "China Mobile service"), ("10010", "中国联通客服", "China Unicom service"),
          ("110", "报警电话", "Police")]


def s(text):
    return text.encode("utf-16-le") + b"\r\n"


def build(version):
    out = bytes([1, 0, 0]) + bytes(int(v) for v in version.split("."))
    out += s("2026-12-01")
    out += struct.pack(">i", len(CITIES))
    for code, cn, en in CITIES:
        out += struct.pack(">h", code) + s(cn) + s(en)
    out += struct.pack(">i", len(SECTIONS))
    for head, digits, _ in SECTIONS:
        out += struct.pack(">ihh", head, 10 ** (digits - len(str(head))), digits)
    for head, digits, ranges in SECTIONS:
        first = head * 10 ** (digits - len(str(head)))
        for n in range(first, first + 10 ** (digits - len(str(head)))):
            code = next((c for lo, hi, c in ranges if lo <= n <= hi), 0)
            out += struct.pack(">h", code)
    out += struct.pack(">i", len(COUNTRIES))
    for code, cn, en in COUNTRIES:
        out += struct.pack(">h", code) + s(cn) + s(en)
    out += struct.pack(">i", len(OTHERS))
    for code, cn, en in OTHERS:
        out += s(code) + s(cn) + s(en)
    return out


if __name__ == "__main__":
    with open(sys.argv[1], "wb") as f:
        f.write(build(sys.argv[2] if len(sys.argv) > 2 else "1.0.0"))
