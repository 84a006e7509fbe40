package lv.lanribex.mobile.api.core;

class CommandParams$1 {
}
