/*
 * Holds the message names a page sends over the JavaScript bridge, as mutable strings in a
 * companion object, read as WyWebJsMessage.goToAppPage and so on.
 */
package com.example.sjb_dispatcher.bean

class WyWebJsMessage {
    companion object {
        //页面跳转
       var goToAppPage="goToAppPage"
       //查看文件
       var viewFile="viewFile"
        //获取登录token
       var getToken="getToken"
        //查询权限
       var getPermission="getPermission"
       //设置状态
       var setState="setState"
       //获取状态
       var getState="getState"
       //删除状态
       var delState="delState"
       //返回
       var goBack="goBack"
       //关闭当前页面
       var closeWindow="closeWindow"
       //退出登录 
       var logout="logout"
       var loginOut="loginOut"
       //获取主题
       var getTheme="getTheme"
    }
}
