package com.meltalix.Sevdo;

/**
 * 请求返回
 * 
 * 
 */
public class IGameInfoCallback {
}
